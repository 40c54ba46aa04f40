/*
 * One queued download: the source URL and the target file name in the image cache directory.
 */
package com.wiyun.game;

final class ImageRequest {
	String url;
	String fileName;
}
