/*
 * Five result constants with no fields or methods.
 */
package com.wiyun.game;

enum DownloadResult
{
	E_OK, E_ALREADY_EXISTS, E_CANNOT_CREATE, E_DOWNLOAD_BREAK, E_GENERAL
}
