/*
 * Plain holder with no logic: whoever plans a download fills in the URL, name and folder through
 * the setters and reads them back through the getters, and the two flags record its progress.
 * Nothing is checked, so a field left unset stays null or false.
 */
package com.skplanet.taekwondo.util;

/**
 * One lesson archive to download: where it comes from, its file name, and the folder under
 * CommonConstants.DefaultPath it goes to.
 */
public class FileData {

	private String fileDownURL;
	private String fileName;
	private String filePath;
	private boolean downloading;
	private boolean downLoadComplete;

	public String getFileDownURL() {
		return fileDownURL;
	}

	public void setFileDownURL(String fileDownURL) {
		this.fileDownURL = fileDownURL;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	public void setDownLoadComplete(boolean downLoadComplete) {
		this.downLoadComplete = downLoadComplete;
	}
}
