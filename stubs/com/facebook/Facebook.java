package com.facebook;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Facebook's sharing service (not rebuilt here): it posts a link share, a photo from
 * a file it can read, or an invite with an app link, records each post, and answers from that input.
 */
public class Facebook {

	public static final List<String> posts = new ArrayList<String>();

	public static boolean shareLink(String title, String description, String link, String imageUrl) {
		return isUrl(link) && post("link " + link + " " + title + " " + description + " " + imageUrl);
	}

	public static boolean sharePhoto(File photo) {
		try {
			return post("photo " + photo + " " + Files.readAllBytes(photo.toPath()).length + " bytes");
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean invite(String appLink, String previewImageUrl) {
		return isUrl(appLink) && post("invite " + appLink + " " + previewImageUrl);
	}

	private static boolean isUrl(String text) {
		return text.startsWith("http://") || text.startsWith("https://");
	}

	private static boolean post(String what) {
		posts.add(what);
		return true;
	}
}
