/* Stand-in for Tencent Cloud file recogniser's source type (com.tencent.cloud.qcloudasrsdk). */
package com.tencent.cloud.qcloudasrsdk.common;

public enum QCloudSourceType {
    QCloudSourceTypeUrl
}
