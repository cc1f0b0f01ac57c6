package com.bellebex.ultimatefram.net;

import java.util.Map;

/**
 * Requests implementing this are sent by MultiPartStack as multipart bodies instead of through
 * HurlStack.
 */
public interface MultiPartRequest {
    /**
     * get the post parameters
     * 
     * @return
     */
    public Map<String, String> getUploadParams();

    /**
     * get the post files' parameters,the format key->FileParams(String
     * uploadFilePath)，{@link RequestFileParams.FileParams}
     * 
     * @return
     */
    public Map<String, RequestFileParams.FileParams> getUploadFiles();
}
