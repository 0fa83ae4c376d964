/*
 * Selects which thread factory ThreadHelp.getThreadFactory returns for a config.
 */
package shz.t;

public enum TFType {
	PRIVILEGED,
	CUSTOM;
}
