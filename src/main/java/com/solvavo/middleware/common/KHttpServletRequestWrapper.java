/*
 * Wraps an HTTP request so that every parameter lookup reads one name-to-values map, filled once
 * by the constructor. For multipart requests, form fields are added and files are written to the
 * upload directory, then the query string is added. For other requests, the body is read as
 * form-encoded pairs and then the query string is added; when the body is empty, the container's
 * parameter map is copied in instead. Logged values are masked for names in the validation
 * listener's key list, and written files are kept in a list for callers.
 */
package com.solvavo.middleware.common;

import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class KHttpServletRequestWrapper extends HttpServletRequestWrapper
{

    private static final Logger logger = Logger.getLogger(KHttpServletRequestWrapper.class);
    /**
     * Read once when the class loads, so a later change of log level does not turn these debug
     * messages on or off.
     */
    private static final boolean isDebug = logger.isDebugEnabled();
    /**
     * Stays null until setResponse is called; nothing else in the wrapper sets it.
     */
    private HttpServletResponse response = null;

    /**
     * Each name maps to its values in the order they were added; getParameter returns the first.
     */
    private HashMap<String, String[]> requestMap = new HashMap<String, String[]> ();
    /**
     * Files written by processMultipartData; empty for non-multipart requests.
     */
    private List<File> files = new ArrayList<File>();

    public KHttpServletRequestWrapper(HttpServletRequest request)
    {
        super(request);
        // Parsing here means every lookup on the wrapper sees a filled map, and the request body
        // is consumed during construction.
        parseInputStream(request);
    }

    /**
     * Copies the container's values unchanged, without URL-decoding and without appending, so a
     * name already present would be overwritten.
     */
    @SuppressWarnings("unchecked")
    private void getParameterMapFromRequest(HttpServletRequest request)
    {
        if (isDebug)
            logger.debug("Reading the request parameters");
        Map<String, String[]> parameterMap = request.getParameterMap();

        if (parameterMap != null)
        {
            for (String paramName : parameterMap.keySet())
            {
                String[] paramValues = request.getParameterValues(paramName);
                requestMap.put(paramName, paramValues);
                if (isDebug)
                    if (MiddlewareValidationListener.getKeyList().contains(paramName))
                    {
                        logger.debug("Param Name:" + paramName + " Param value:" + MiddlewareUtils.maskString(paramValues));
                    }
                    else
                    {
                        logger.debug("Param Name:" + paramName + " Param value:" + StringUtils.join(paramValues, " "));
                    }
            }
        }
    }

    /**
     * Splits the raw query string on "&" and each piece on "=", keeping only pieces with exactly
     * two parts: "a=1" is added, while "a", "a=" (split drops the trailing empty part) and "a=b=c"
     * are skipped, and "=b" is added under an empty name.
     */
    private void getQueryStringFromRequest(HttpServletRequest request)
    {
        if (isDebug)
            logger.debug("Reading the Query String parameters from the URL");
        String queryString = request.getQueryString();
        String[] params = queryString == null ? null : queryString.split("&");

        if (params != null && params.length != 0)
        {
            for (int i = 0, l = params.length; i < l; i++)
            {
                String[] keyVals = params[i].split("=");

                if (keyVals.length == 2)
                {
                    addParameter(keyVals[0], keyVals[1]);
                }
            }
        }
    }

    /**
     * The multipart branch reads the query string after the body, so body values of a repeated
     * name come first; the stream branch does the same itself.
     */
    private void parseInputStream(HttpServletRequest request)
    {
        if (ServletFileUpload.isMultipartContent(request))
        {
            processMultipartData(request);
            getQueryStringFromRequest(request);
        }
        else
        {
            processStreamData(request);
        }
    }

    @SuppressWarnings("unchecked")
    private void processMultipartData(HttpServletRequest request)
    {
        try
        {
            // The factory and the upload directory come from static getters on the validation
            // listener.
            DiskFileItemFactory factory = MiddlewareValidationListener.getFileItemFactory();
            ServletFileUpload upload = new ServletFileUpload(factory);
            // Reads the whole request body; if this throws, no item is processed and only the
            // query string is added afterwards.
            List<FileItem> uploadedItems = upload.parseRequest(request);
            // Any exception on one item ends the loop, so later fields and files are not added.
            for (int i = 0; uploadedItems != null && i < uploadedItems.size(); i++)
            {

                FileItem fileItem = uploadedItems.get(i);
                if (fileItem.isFormField())
                {
                    String paramName = fileItem.getFieldName();
                    // Read in the request's charset (UTF-8 when it names none) and encoded, so that
                    // addParameter's URL-decoding gives back the field as it was sent.
                    String paramValue = fileItem.getString(request.getCharacterEncoding() == null ? "UTF-8" : request.getCharacterEncoding());
                    addParameter(URLEncoder.encode(paramName, "UTF-8"), URLEncoder.encode(paramValue, "UTF-8"));
                }
                // A file input left empty sends a part with an empty file name and no file.
                else if (fileItem.getName().length() != 0)
                {
                    if (isDebug)
                        logger.debug("Received file: " + fileItem.getName());

                    // keep only the last path segment so the client cannot write outside the upload directory
                    String fileName = new File(fileItem.getName()).getName();
                    File uploadedFile = new File(MiddlewareValidationListener.getFileUploadDir(), fileName);
                    // A name already taken goes to a new folder of its own, so no earlier upload is overwritten.
                    if (!uploadedFile.createNewFile())
                        uploadedFile = new File(Files.createTempDirectory(Paths.get(MiddlewareValidationListener.getFileUploadDir()), "upload").toFile(), fileName);
                    fileItem.write(uploadedFile);
                    // Only files written without error are listed for getUploadedFiles.
                    files.add(uploadedFile);
                }
            }
        }
        catch (FileUploadException fe)
        {
            // Whatever was added before the failure stays in the map.
            MiddlewareUtils.maskTrace("Error during the file upload.", fe);
        }
        catch (Exception e)
        {
            MiddlewareUtils.maskTrace("Error while storing the uploaded files in given location.", e);
        }
    }

    /**
     * Reads the whole body as text in the request's charset, or UTF-8 when it names none, and
     * splits it into form-encoded pairs.
     */
    private void processStreamData(HttpServletRequest request)
    {
        /*
         * read the input stream and parse the request params.
         */
        ServletInputStream requestBody = null;

        try
        {
            requestBody = request.getInputStream();
            String charEncoding = request.getCharacterEncoding() == null ? "UTF-8" : request.getCharacterEncoding();
            InputStreamReader stream = new InputStreamReader(requestBody, charEncoding);
            // Reading one character first detects an empty body; that case falls back to the
            // container's parameter map, which under the Servlet API already includes query-string
            // values, so the query string is not parsed again there.
            int i = stream.read();
            if (i != -1)
            {
                StringBuilder postData = new StringBuilder();
                while (i != -1)
                {
                    postData.append((char) i);
                    i = stream.read();
                }
                String requestData = postData.toString();
                // StringTokenizer skips empty tokens, so "a=1&&b=2" yields two pairs.
                StringTokenizer st = new StringTokenizer(requestData, "&");
                while (st.hasMoreTokens())
                {
                    String param = st.nextToken();
                    if (param != null && param.trim().length() > 0)
                    {
                        // The limit of two keeps any further "=" in the value and keeps an empty
                        // value: "x=a=b" adds "a=b" and "x=" adds an empty string under x, unlike
                        // the query-string parser.
                        String[] nameValuePairs = param.split("=", 2);
                        if (nameValuePairs.length == 2)
                        {
                            this.addParameter(nameValuePairs[0], nameValuePairs[1]);
                        }
                    }
                }
                this.getQueryStringFromRequest(request);
            }
            else
            {
                if (isDebug)
                    logger.debug("reading the request.getParameterMap");
                this.getParameterMapFromRequest(request);
            }
        }
        catch (IOException ex)
        {
            // Pairs added before the error stay, and the query string is not read in that case.
            logger.error(ex.getMessage(), ex);
        }
        finally
        {
            // Closed here on every path, including after an IOException.
            try
            {
                if (requestBody != null)
                {
                    requestBody.close();
                }
            }
            catch (IOException e)
            {
                logger.error(e.getMessage());
            }
        }
    }

    /**
     * URL-decodes the name and value, so "+" becomes a space, before adding them; a name or value
     * with a malformed escape is added as it is. A repeated name
     * gets the new value appended. For example, "a=1&a=2" stores ["1", "2"], and getParameter("a")
     * returns "1".
     */
    public void addParameter(String paramName, String paramValue)
    {
        try
        {
            paramName = URLDecoder.decode(paramName, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is a charset every Java platform must support, so this fallback is not
            // expected to run.
            logger.error("Exception while decoding the key with UTF-8 charset, " +
                             "performing decoding on platform default encoding.", e);
            paramName = URLDecoder.decode(paramName);
        }
        catch (IllegalArgumentException e)
        {
            // A malformed escape, such as a trailing "%", is kept as sent.
        }
        try
        {
            paramValue = URLDecoder.decode(paramValue, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            logger.error("Exception while decoding the value with UTF-8 charset," +
                             " performing decoding on platform default encoding.", e);
            paramValue = URLDecoder.decode(paramValue);
        }
        catch (IllegalArgumentException e)
        {
            // A malformed escape, such as a trailing "%", is kept as sent.
        }
        if (isDebug)
        {
            if (MiddlewareValidationListener.getKeyList().contains(paramName))
            {
                logger.debug("Param Name:" + paramName + " Param value:" + MiddlewareUtils.maskString(paramValue));
            }
            else
            {
                logger.debug("Param Name:" + paramName + " Param value:" + paramValue);
            }
        }
        // Each repeat copies the existing values into a new array one slot longer and replaces the
        // entry.
        if (requestMap.get(paramName) != null)
        {
            String[] oldValues = getParameterValues(paramName);
            String[] newValues = new String[oldValues.length + 1];
            System.arraycopy(oldValues, 0, newValues, 0, oldValues.length);
            newValues[newValues.length - 1] = paramValue;
            requestMap.put(paramName, newValues);
        }
        else
        {
            requestMap.put(paramName, new String[] {paramValue});
        }
    }

    /**
     * After this, requestMap is null, so any later lookup or addParameter on this wrapper throws
     * NullPointerException; call it only once the request is finished.
     */
    public void cleanup()
    {
        requestMap.clear();
        requestMap = null;
    }

    /**
     * Checks the parameter first and only then the cookies, returning the first cookie named
     * cacheid; the result is null when neither has one. A value found in a cookie is returned
     * before the second debug message.
     */
    String getCacheIdFromClient()
    {
        String cacheid = getParameter("cacheid");
        if (isDebug)
            logger.debug("CacheId returned from request parameter: " + cacheid);
        if (null == cacheid)
        {
            Cookie[] cookies = getCookies();
            for (int i = 0; cookies != null && i < cookies.length; i++)
            {
                Cookie cookie = cookies[i];
                if ("cacheid".equals(cookie.getName()))
                {
                    return cookie.getValue();
                }
            }
        }
        if (isDebug)
            logger.debug("CacheId returned from client: " + cacheid);
        return cacheid;
    }

    @Override
    public String getParameter(String name)
    {
        String[] paramArray = requestMap.get(name);
        // An absent name or an empty array gives null.
        if (paramArray != null && paramArray.length > 0)
        {
            return paramArray[0];
        }
        return null;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Map getParameterMap()
    {
        // Returns the wrapper's own map rather than a copy, so changes made through it change what
        // later lookups return.
        return this.requestMap;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public Enumeration getParameterNames()
    {
        // Copies the names at call time, so later additions do not show in this enumeration.
        return new Vector(requestMap.keySet()).elements();
    }

    @Override
    public String[] getParameterValues(String name)
    {
        // Returns the stored array itself, or null for an unknown name; addParameter relies on
        // this to read the old values.
        return requestMap.get(name);
    }

    HttpServletResponse getResponse()
    {
        return response;
    }

    public List<File> getUploadedFiles()
    {
        // Returns the live list, which stays empty unless a multipart request carried files.
        return files;
    }

    public void setParameter(String paramName, String paramValue)
    {
        // Replaces every value of the name and, unlike addParameter, stores both strings without
        // URL-decoding.
        requestMap.put(paramName, new String[] {paramValue});
    }

    void setResponse(HttpServletResponse response)
    {
        this.response = response;
    }

}
