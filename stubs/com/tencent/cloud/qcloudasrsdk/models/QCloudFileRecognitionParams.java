/* Stand-in for Tencent Cloud file recogniser's parameters (com.tencent.cloud.qcloudasrsdk). */
package com.tencent.cloud.qcloudasrsdk.models;

import com.tencent.cloud.qcloudasrsdk.common.QCloudSourceType;

/**
 * Only the URL is read in this stub; the real SDK sends the other settings with the request.
 */
public class QCloudFileRecognitionParams {
    private String url;
    private QCloudSourceType sourceType;
    private int filterDirty, filterModal, convertNumMode, resTextFormat;
    private String hotwordId;

    public static QCloudFileRecognitionParams defaultRequestParams() {
        return new QCloudFileRecognitionParams();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSourceType(QCloudSourceType sourceType) {
        this.sourceType = sourceType;
    }

    public void setFilterDirty(int filterDirty) {
        this.filterDirty = filterDirty;
    }

    public void setFilterModal(int filterModal) {
        this.filterModal = filterModal;
    }

    public void setConvertNumMode(int convertNumMode) {
        this.convertNumMode = convertNumMode;
    }

    public void setHotwordId(String hotwordId) {
        this.hotwordId = hotwordId;
    }

    public void setResTextFormat(int resTextFormat) {
        this.resTextFormat = resTextFormat;
    }
}
