/*
 * Plain holder for one post or one comment row, filled from server JSON by
 * CommunityCommentsActivity and read by its header code and by CommunityCommentsAdapter. A post
 * sets every field except writeTimeKo, while a comment row sets only id, idx, Title (taken from
 * the commenter's nick), strContext and writeTime. Counts stay strings as the server sends them,
 * and each reader shows or parses them itself.
 */
package com.skplanet.taekwondo.community;

public class CommunityCommentsActivityDataItem
{

	private String nick;
	private String id;
	private String Title;
	private String strContext;
	private long idx;
	private String likeCount;
	private String writeTime;
	private String writeTimeKo;
	private String commentCount;
	private boolean isLike;
	private String photo;

	/**
	 * Text fields start as empty strings and isLike as false; id and commentCount start null and
	 * idx at 0.
	 */
	public CommunityCommentsActivityDataItem()
	{
		nick = "";
		Title = "";
		strContext = "";
		likeCount = "";
		isLike = false;
		photo = "";
		writeTime = "";
		writeTimeKo = "";
	}

	public String getNick()
	{
		return nick;
	}

	public void setNick(String nick)
	{
		this.nick = nick;
	}

	public String getPhoto()
	{
		return photo;
	}

	public void setPhoto(String photo)
	{
		this.photo = photo;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getTitle()
	{
		return Title;
	}

	public void setTitle(String title)
	{
		Title = title;
	}

	public String getStrContext()
	{
		return strContext;
	}

	public void setStrContext(String strContext)
	{
		this.strContext = strContext;
	}

	public long getIdx()
	{
		return idx;
	}

	public void setIdx(long idx)
	{
		this.idx = idx;
	}

	public String getLikeCount()
	{
		return likeCount;
	}

	public void setLikeCount(String likeCount)
	{
		this.likeCount = likeCount;
	}

	public String getWriteTime()
	{
		return writeTime;
	}

	public void setWriteTime(String writeTime)
	{
		this.writeTime = writeTime;
	}

	public String getWriteTimeKo()
	{
		return writeTimeKo;
	}

	public void setWriteTimeKo(String writeTimeKo)
	{
		this.writeTimeKo = writeTimeKo;
	}

	public boolean isLike()
	{
		return isLike;
	}

	public void setIsLike(boolean isLike)
	{
		this.isLike = isLike;
	}

	public String getCommentCount()
	{
		return commentCount;
	}

	public void setCommentCount(String commentCount)
	{
		this.commentCount = commentCount;
	}
}
