package unnamed;

/**
 * Told of each voice item as VoicePlayer's worker starts playing it (called on that thread).
 */
public interface MessageListener {
    void onMessage(ItemRecord record);
}
