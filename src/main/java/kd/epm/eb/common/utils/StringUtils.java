package kd.epm.eb.common.utils;

/**
 * String helpers: those of commons-lang3.
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
