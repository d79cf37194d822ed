// Stand-in for Huawei IAP (a billing service, not rebuilt; it answers unpaid): a successful call's empty result.
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
