/*
 * Kinds of value a function parameter can carry. parse matches a string case-insensitively and
 * returns UNKNOWN on any failure, including a null input.
 */
package utils.python;

public enum PythonParamType {
    IIS_CONTEXT,
    IMAGES,
    INT,
    FLOAT,
    STR,
    BOOL,
    SUBDEVICEID,
    PATH,
    ENUMERATE,
    LIST_ENUMERATE,
    CHANNEL,
    FRAP_CHANNEL,
	CAMERA,
	SEQUENCE,
	UNKNOWN;

    public static PythonParamType parse(String value) {
        try {
            return PythonParamType.valueOf(value.toUpperCase());
        } catch (Exception e) {
            return UNKNOWN;
        }
    }
}
