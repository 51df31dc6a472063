package ui;

/**
 * Part of a screen that follows the day/night theme; handed to PagerCallback.onTintChanged.
 */
public interface ThemeListener {
}
