/*
 * Reads, writes and deletes whole byte files, resolving each path through getFileHandle.
 */
package com.quatera.android.alice.utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.quatera.android.alice.gameobject.RootStage;

public final class StorageUtil {
	private StorageUtil() {
	}

	public static void save(RootStage root, String path, byte[] data) throws Exception {
		// false means the file is overwritten, not appended to.
		getFileHandle(path).writeBytes(data, false);
	}

	public static void createBackupAndSave(RootStage root, String path, byte[] data) throws Exception {
		// Writes the new bytes to path.bk first, then replaces path with a copy of it, so path.bk
		// keeps the latest data even if the copy step fails.
		FileHandle backup = getFileHandle(path + ".bk");
		backup.writeBytes(data, false);
		FileHandle file = getFileHandle(path);
		if(file.exists()) {
			file.delete();
		}
		backup.copyTo(file);
	}
	public static byte[] load(RootStage root, String path) throws Exception {
		FileHandle file = getFileHandle(path);
		// Throws if the file is absent or unreadable.
		return file.readBytes();
	}

	public static void delete(RootStage root, String path) throws Exception {
		FileHandle file = getFileHandle(path);
		file.delete();
	}

	/**
	 * iOS は外部ストレージ、それ以外はローカルストレージを使う
	 *
	 * @param path パス
	 * @return ファイルハンドラ
	 */
	private static FileHandle getFileHandle(String path) {
		return Gdx.app.getType() == Application.ApplicationType.iOS ? Gdx.files.external(path) : Gdx.files.local(path);
	}
}
