/*
 * A mutable record whose fields match the download_info columns: one downloader's start and end
 * positions within the resource at a URL, and how much of that range has completed. Values are set
 * through the five-argument constructor or through setters after the no-argument one.
 */
package com.galdarex.fishes.core.download;

public class DownloadInfo {

	private int threadId; // 下载器id
	private int startPos; // 开始位置
	private int endPos; // 结束位置
	private int completeSize; //  完成度
	private String url; // 下载器网络标识
	public DownloadInfo(int threadId, int startPos, int endPos,
			int compeleteSize, String url) {
		super();
		this.threadId = threadId;
		this.startPos = startPos;
		this.endPos = endPos;
		this.completeSize = compeleteSize;
		this.url = url;
	}
	/**
	 * Leaves every int at 0 and url null until the setters fill them.
	 */
	public DownloadInfo() {
		super();
	}
	public void setEndPos(int endPos) {
		this.endPos = endPos;
	}
	public void setCompleteSize(int completeSize) {
		this.completeSize = completeSize;
	}
	public void setStartPos(int startPos) {
		this.startPos = startPos;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getEndPos() {
		return endPos;
	}
	public String getUrl() {
		return url;
	}
	public int getCompleteSize() {
		return completeSize;
	}
	public int getThreadId() {
		return threadId;
	}
	public int getStartPos() {
		return startPos;
	}
	@Override
	public String toString() {
		// The URL is left out of the printed form.
		return "DownloadInfo [threadId=" + threadId + ", startPos=" + startPos
				+ ", endPos=" + endPos + ", compeleteSize=" + completeSize
				+  "]";
	}
	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}
}
