package collaboration.common.emoji;

/**
 * Hears the emoji picked in the chat input, or its delete key.
 */
public interface OnEmojiSelectedListener {
    void onEmojiSelected(Emoji emoji);

    void onEmojiDeleted();
}
