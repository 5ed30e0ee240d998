package com.skplanet.taekwondo.util;

/**
 * One term sound clip: where it comes from, its file name, and the folder under
 * CommonConstants.DefaultPath it is stored in.
 */
public class SoundFileData {

	private String fileDownURL;
	private String fileName;
	private String filePath;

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
}
