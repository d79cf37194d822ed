// Stand-in for Huawei IAP (a billing service, not rebuilt; it answers unpaid): hears a task's failure.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
