/*
 * Callback for a finished task, told only whether it succeeded.
 */
package com.mellavo.pao.data;

public interface DataTaskCallback {
    void onSuccess();
    void onFailure();
}
