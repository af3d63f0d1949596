/*
 * An empty public class in the upload package that declares no fields or methods.
 */
package com.syvizo.clean.common.utils.upload;

public class BaiduUtils {
}
