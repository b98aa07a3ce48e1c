package collaboration.infrastructure.AudioManager;

/**
 * A screen that plays voice messages and turns the proximity sensor on while one plays.
 */
public interface BOAudioManagerInterface {
    void registerProximinySensor();

    void unregisterProximinySensor();
}
