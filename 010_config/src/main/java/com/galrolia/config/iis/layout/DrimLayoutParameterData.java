package com.galrolia.config.iis.layout;

/**
 * The DRIM reconstruction settings editor (shown only when DRIM is available).
 */
public class DrimLayoutParameterData extends LayoutParameterData {
}
