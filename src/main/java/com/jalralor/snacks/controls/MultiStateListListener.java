/*
 * Callback for a list that loads data page by page and reports I/O errors.
 */
package com.jalralor.snacks.controls;

import java.io.IOException;
import java.util.List;

public interface MultiStateListListener {
    public void updateList(List data);

    public void getList(int startIndex);

    public void handleException(IOException exception);
}
