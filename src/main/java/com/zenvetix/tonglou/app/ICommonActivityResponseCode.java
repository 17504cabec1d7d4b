/*
 * An empty interface with no constants or methods, so implementing it adds nothing.
 */
package com.zenvetix.tonglou.app;

public interface ICommonActivityResponseCode {
}
