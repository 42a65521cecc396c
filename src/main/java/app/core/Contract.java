package app.core;

/**
 * What a contract provider hands out.
 */
public interface Contract {
}
