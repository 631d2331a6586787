/*
 * BaseEvent subtype carrying a public Bundle, which starts null because no constructor sets it.
 */
package com.jalralor.snacks.event;

import android.os.Bundle;

public class CompleteAdressEvent extends BaseEvent {
    public Bundle bd;
}
