package strat.galvano.com.gwplugin;

/**
 * Declares no fields or methods.
 */
public class Util {
}
