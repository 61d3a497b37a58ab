// Stand-in for emojicon (com.rockerhieu.emojicon), which Maven Central does not serve: one emoji.
package com.rockerhieu.emojicon.emoji;

public class Emojicon {

	private final String emoji;

	public Emojicon(String emoji) {
		this.emoji = emoji;
	}

	public String getEmoji() {
		return emoji;
	}
}
