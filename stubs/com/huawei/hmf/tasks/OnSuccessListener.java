// Stand-in for Huawei IAP (a billing service, not rebuilt; it answers unpaid): hears a task's result.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
