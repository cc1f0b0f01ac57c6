/*
 * Volley HTTP stack that sends any request implementing MultiPartRequest as a multipart entity
 * through a newly built Apache DefaultHttpClient, and hands every other request to the inherited
 * HurlStack. For a multipart request, performMultiPartRequest builds the request for its method,
 * copies headers and timeouts onto it and executes it. For POST, PUT and PATCH, setMultiPartBody
 * fills the body with one text part per upload parameter and one part per upload file. Image
 * uploads come from a supplied Bitmap, the image loader's memory cache or a synchronous load from
 * disk, and are re-encoded at falling quality until they fit the requested kilobytes.
 */
package com.bellebex.ultimatefram.net;

import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;
import com.bellebex.ultimatefram.graphics.GraphicsUtil;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.IOUtil;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MultiPartStack extends HurlStack {
    private static final String HEADER_CONTENT_TYPE = "Content-Type";

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException,
            AuthFailureError {

        // Only MultiPartRequest instances take the Apache client path; all other requests keep the
        // plain HurlStack behaviour.
        if (request instanceof MultiPartRequest) {
            return performMultiPartRequest(request, additionalHeaders);
        } else {
            return super.performRequest(request, additionalHeaders);
        }
    }

    /**
     * setHeader replaces any header of the same name already on the request, so when this is
     * called twice the later map wins for a repeated key.
     */
    private static void addHeaders(HttpUriRequest httpRequest, Map<String, String> headers) {
        for (String key : headers.keySet()) {
            httpRequest.setHeader(key, headers.get(key));
        }
    }

    public HttpResponse performMultiPartRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {

        HttpUriRequest httpRequest = createMultiPartRequest(request, additionalHeaders);
        addHeaders(httpRequest, additionalHeaders);
        // Request headers are applied after the additional headers, so on a name clash the
        // request's own value replaces the additional one.
        addHeaders(httpRequest, request.getHeaders());

        // Set up request timeouts by configuring the HttpParams
        HttpParams httpParams = httpRequest.getParams();
        int timeoutMs = request.getTimeoutMs();
        // The connect timeout is fixed at 5000 ms whatever the request asks for, while the read
        // timeout follows request.getTimeoutMs().
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);
        // A fresh DefaultHttpClient is built for every multipart request, using the params that
        // now carry both timeouts.
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        HttpResponse response = httpClient.execute(httpRequest);
        return response;
    }

    private HttpUriRequest createMultiPartRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws AuthFailureError {
        // Picks the Apache request class from the Volley method code; only POST, PUT and PATCH get
        // a multipart body, GET and DELETE carry none, and any other code throws
        // IllegalStateException.
        switch (request.getMethod()) {
            case Request.Method.DEPRECATED_GET_OR_POST:
                // This is the deprecated way that needs to be handled for
                // backwards compatibility.
                // If the request's post body is null, then the assumption is
                // that the request is
                // GET. Otherwise, it is assumed that the request is a POST.
                byte[] postBody = request.getBody();
                // In this legacy branch the raw getBody bytes are sent unchanged, not a multipart
                // entity.
                if (postBody != null) {
                    // HttpPost requests with no entity are illegal.
                    HttpPost postRequest = new HttpPost(request.getUrl());
                    if (request.getBodyContentType() != null) {
                        postRequest.addHeader(HEADER_CONTENT_TYPE, request.getBodyContentType());
                    }
                    HttpEntity entity = new ByteArrayEntity(postBody);
                    postRequest.setEntity(entity);
                    return postRequest;
                } else {
                    return new HttpGet(request.getUrl());
                }
            case Request.Method.GET:
                return new HttpGet(request.getUrl());

            case Request.Method.DELETE:
                return new HttpDelete(request.getUrl());
            case Request.Method.POST: {
                HttpPost postRequest = new HttpPost(request.getUrl());
                // The header is only added when the request supplies a content type; with null, as
                // MultiPartStringRequest returns, HttpClient takes the Content-Type, including the
                // boundary, from the multipart entity set below.
                if (request.getBodyContentType() != null) {
                    postRequest.addHeader(HEADER_CONTENT_TYPE, request.getBodyContentType());
                }
                setMultiPartBody(postRequest, request);
                return postRequest;
            }
            case Request.Method.PUT: {
                HttpPut putRequest = new HttpPut(request.getUrl());
                if (request.getBodyContentType() != null) {
                    putRequest.addHeader(HEADER_CONTENT_TYPE, request.getBodyContentType());
                }
                setMultiPartBody(putRequest, request);
                return putRequest;
            }
            case Request.Method.PATCH: {
                HttpPatch patch = new HttpPatch(request.getUrl());
                if (request.getBodyContentType() != null) {
                    patch.addHeader(HEADER_CONTENT_TYPE, request.getBodyContentType());
                }
                setMultiPartBody(patch, request);
                return patch;
            }
            default:
                throw new IllegalStateException("Unknown request method.");
        }
    }

    private void setMultiPartBody(HttpEntityEnclosingRequestBase httpRequest, Request<?> request) {
        // A request that does not implement MultiPartRequest gets no entity at all.
        if (request instanceof MultiPartRequest) {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            // build string post params
            addStringPart(builder, ContentType.create("text/plain", "UTF-8"), ((MultiPartRequest) request)
                    .getUploadParams());
            // build binary post request
            addFilePart(builder, ((MultiPartRequest) request).getUploadFiles());
            // set the new entity to the request
            httpRequest.setEntity(builder.build());
        }
    }

    /**
     * Each entry becomes one text part with the given content type; a null map adds nothing, and
     * map order decides part order.
     */
    static void addStringPart(MultipartEntityBuilder builder, ContentType contentType, Map<String, String> uploadParams) {
        if (uploadParams != null) {
            for (Map.Entry<String, String> entry : uploadParams.entrySet()) {
                builder.addPart(entry.getKey(),
                        new StringBody(entry.getValue(), contentType));
            }
        }
    }

    static void addFilePart(MultipartEntityBuilder builder, Map<String, RequestFileParams.FileParams> fileUpload) {
        if (fileUpload != null) {
            for (Map.Entry<String, RequestFileParams.FileParams> entry : fileUpload.entrySet()) {
                String uploadFileFieldName = entry.getKey();
                RequestFileParams.FileParams fileParams = entry.getValue();
                Bitmap uploadBitmap = fileParams.getBitmap();
                String uploadFilePath = fileParams.getFilePath();
                long needSize = fileParams.getSizeKbs();
                // The image branch is chosen from the file path alone, not from whether a Bitmap
                // was supplied.
                boolean isImage = ExternalFileHelper.isImageFile(uploadFilePath);
                if (isImage) {
                    // An image entry with neither a path nor a bitmap is skipped and adds no part.
                    if (uploadFilePath == null && uploadBitmap == null) {
                        continue;
                    }
                    File uploadFile = null;
                    String uploadFileName;
                    // handle the uploadfilename,if uploadfilename is
                    // null,generate a unique filename
                    if (uploadFilePath == null) {
                        // if Bitmap!=null and ImageFile=null,generate
                        // the unique filename
                        uploadFileName = String.valueOf(System.currentTimeMillis());
                    } else {
                        // With a path, the part's file name is its last segment, e.g.
                        // "/sdcard/a/photo.jpg" gives "photo.jpg".
                        uploadFile = new File(uploadFilePath);
                        uploadFileName = uploadFile.getName();
                    }

                    // FULL_SIZE means no size target: a bitmap is encoded once at quality 100, and
                    // a path-only image is streamed unchanged from disk as a FileBody.
                    if (needSize == RequestFileParams.FULL_SIZE) {
                        if (uploadBitmap != null) {
                            builder.addPart(uploadFileFieldName,
                                    new ByteArrayBody(compressBitmap(uploadBitmap, needSize), uploadFileName));
                            continue;
                        }
                        builder.addPart(uploadFileFieldName, new FileBody(uploadFile));
                        continue;
                    }

                    // With a size target, a supplied bitmap takes priority over the file at the
                    // path.
                    if (uploadBitmap != null) {
                        builder.addPart(uploadFileFieldName,
                                new ByteArrayBody(compressBitmap(uploadBitmap, needSize), uploadFileName));
                        continue;
                    }

                    // A path-only image is decoded from the memory cache or the file and
                    // re-encoded to fit needSize kilobytes.
                    builder.addPart(uploadFileFieldName, new ByteArrayBody(compressImageFile(uploadFile, needSize),
                            uploadFileName));

                } else {
                    // common file post this way
                    builder.addPart(uploadFileFieldName, new FileBody(new File(uploadFilePath)));
                }
            }
        }
    }

    /**
     * Gives null when the file is null or does not exist; otherwise picks a bitmap for the file
     * and passes it to compressBitmap with the same target.
     */
    static byte[] compressImageFile(File imageFile, long compressKbs) {
        if (imageFile == null || !imageFile.exists()) {
            return null;
        }

        // the alloc memory may not the real size,since android does not clean
        // the memory when removing the old cached image(Bitmap),so if we use
        // the newest cached image,may not the largest alloc memory image
        List<Bitmap> cacheBitmapList = MemoryCacheUtils.findCachedBitmapsForImageUri(
                ImageDownloader.Scheme.FILE.wrap(imageFile.getPath()), UltimateImageLoaderHelper
                        .getInstance().getMemoryCache());
        // Several cached sizes of one image may exist; the one with the largest allocation byte
        // count is used, and since tempMemory starts at 0 a bitmap reporting 0 bytes is never
        // picked.
        Bitmap maxAllocMemoryInTheList = null;
        if (!UltimateUtils.isListEmpty(cacheBitmapList)) {
            int tempMemory = 0;
            for (Bitmap bmp : cacheBitmapList) {
                int bmpAllocMemory = GraphicsUtil.getBitmapAllocationByteCount(bmp);
                if (tempMemory < bmpAllocMemory) {
                    tempMemory = bmpAllocMemory;
                    maxAllocMemoryInTheList = bmp;
                }
            }
        }

        Bitmap uploadBmp = null;
        // With no cached copy the file is decoded through the image loader synchronously, blocking
        // the calling thread until the bitmap is ready.
        if (maxAllocMemoryInTheList == null) {
            // not in the memory cache, load it from the file
            uploadBmp = UltimateImageLoaderHelper
                    .getInstance()
                    .loadImageSync(
                            ImageDownloader.Scheme.FILE.wrap(imageFile.getPath()));
        } else {
            uploadBmp = maxAllocMemoryInTheList;
        }

        return compressBitmap(uploadBmp, compressKbs);
    }

    /**
     * Returns null for a null bitmap. Otherwise it lowers quality from 100 in steps of 5 until the
     * output fits compressKbs or quality reaches 0.
     */
    static byte[] compressBitmap(Bitmap uploadBmp, long compressKbs) {
        if (uploadBmp == null) {
            return null;
        }
        int compress = 100;
        // by default level 100
        ByteArrayOutputStream baos = IOUtil.bitmap2ByteStream(uploadBmp, compress);
        // FULL_SIZE skips the loop and keeps the quality-100 output.
        if (compressKbs != RequestFileParams.FULL_SIZE) {
            // loop to auto adjust the compress level
            while (baos.toByteArray().length / 1024 > compressKbs && compress > 0) {
                // clean the old bytes
                baos.reset();
                // Each pass re-encodes 5 quality points lower, at most 20 passes from 100 to 0.
                // The size check uses integer division, so 204,900 bytes counts as 200 KB and
                // meets a 200 KB target. Example with target 200: 350 KB at 100, 260 KB at 95, 190
                // KB at 90, so the quality-90 bytes are returned; if even quality 0 is too big,
                // those bytes are returned anyway.
                compress -= 5;
                IOUtil.bitmap2ByteStream(uploadBmp, compress, baos);
            }
        }

        // Closing a ByteArrayOutputStream does not clear its buffer, so toByteArray below still
        // returns the encoded bytes.
        IOUtil.closeStream(baos);
        byte[] compressBytes = baos.toByteArray();
        return compressBytes;
    }
}
