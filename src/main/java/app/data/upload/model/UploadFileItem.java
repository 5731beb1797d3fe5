package app.data.upload.model;

/**
 * One file for UploadUtil to send: its path on the device, the name and type reported to the
 * server.
 */
public class UploadFileItem {
	private String filePath;
	private String fileName;
	private String fileType;

	/**
	 * There are no setters, so a different file or name needs a new item.
	 */
	public UploadFileItem(String filePath, String fileName, String fileType) {
		this.filePath = filePath;
		this.fileName = fileName;
		this.fileType = fileType;
	}
	public String getFilePath() {
		return filePath;
	}
	public String getFileName() {
		return fileName;
	}
	public String getFileType() {
		return fileType;
	}
}
