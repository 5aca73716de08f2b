package com.caldetia.photoeditor.effect.erase_tool;

import android.net.Uri;

/** The caller's import, cleared by the sticker-erase screen once the picture is loaded. */
public class ImportState {
	public static String importedPath, importedName;
	public static Uri importedData;
}
