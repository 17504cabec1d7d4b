/*
 * Mutable int holder; the no-arg constructor starts it at 0.
 */
package com.zenvetix.tonglou.data;

@lombok.AllArgsConstructor
public class Count {

    public int count;

    public Count() {
        this(0);
    }
}
