/*
 * Maps a request URL to an action type by checking its leading text against a fixed list of
 * prefixes. Callers branch on the returned constant.
 */
package hk.fennolin.view;

public enum NMGBookWebViewPageHelper {
    // unrecognized scheme
    NMGBookWebViewActionSchemeTypeUnsupported,
    // file
    NMGBookWebViewActionSchemeTypeFile,
    // openwin
    NMGBookWebViewActionSchemeTypeOpenWin,
    // about
    NMGBookWebViewActionSchemeTypeAbout,
    // http
    NMGBookWebViewActionSchemeTypeHTTP,
    // https
    NMGBookWebViewActionSchemeTypeHTTPS,
    // market
    NMGBookWebViewActionSchemeTypeMARKET,
    // itms
    NMGBookWebViewActionSchemeTypeITMS,
    // jump
    NMGBookWebViewActionSchemeTypeJump,
    // localvideo
    NMGBookWebViewActionSchemeTypeLocalVideo,
    // video
    NMGBookWebViewActionSchemeTypeVideo,
    NMGBookWebViewActionSchemeTypeVideos,
    NMGBookWebViewActionSchemeTypeInteraction,
    /**
     * None of the prefixes checked in webViewActionSchemeTypeForRequestUrl returns SingleTap.
     */
    NMGBookWebViewActionSchemeTypeSingleTap,
    NMGBookWebViewActionSchemeTypeBrowser,
    NMGBookWebViewActionSchemeTypeBrowsers,
    NMGBookWebViewActionSchemeTypeJSFrame,
    NMGBookWebViewActionSchemeTypeAction,
    ;
    /**
     * requestUrl must not be null. Matching is a case-sensitive prefix test on the raw string,
     * with no ':' expected. The first matching branch wins, so a longer prefix ("https", "videos",
     * "browsers") is tested before the shorter one it starts with. An empty string, or no match,
     * gives Unsupported.
     */
    public static NMGBookWebViewPageHelper webViewActionSchemeTypeForRequestUrl(String requestUrl) {
        // Each branch replaces this default at most once, so exactly one constant comes back for
        // any non-null input.
        NMGBookWebViewPageHelper type = NMGBookWebViewActionSchemeTypeUnsupported;
        // Only three prefix pairs overlap: https/http, videos/video and browsers/browser. The
        // order among all the other prefixes makes no difference.
        if (requestUrl.startsWith("https")) {
            type = NMGBookWebViewActionSchemeTypeHTTPS;
        } else if (requestUrl.startsWith("http")) {
            type = NMGBookWebViewActionSchemeTypeHTTP;
        }else if (requestUrl.startsWith("itms")) {
            type = NMGBookWebViewActionSchemeTypeITMS;
        } else if (requestUrl.startsWith("market")) {
            type = NMGBookWebViewActionSchemeTypeMARKET;
        } else if (requestUrl.startsWith("jump")) {
            type = NMGBookWebViewActionSchemeTypeJump;
        } else if (requestUrl.startsWith("openwin")) {
            type = NMGBookWebViewActionSchemeTypeOpenWin;
        } else if (requestUrl.startsWith("localvideo")) {
            type = NMGBookWebViewActionSchemeTypeLocalVideo;
        } else if (requestUrl.startsWith("videos")) {
        	type = NMGBookWebViewActionSchemeTypeVideos;
        } else if (requestUrl.startsWith("video")) {
            type = NMGBookWebViewActionSchemeTypeVideo;
        } else if (requestUrl.startsWith("browsers")) {
            type = NMGBookWebViewActionSchemeTypeBrowsers;
        } else if (requestUrl.startsWith("browser")) {
            type = NMGBookWebViewActionSchemeTypeBrowser;
        } else if (requestUrl.startsWith("interaction")) {
        	type = NMGBookWebViewActionSchemeTypeInteraction;
        } else if (requestUrl.startsWith("about")) {
            type = NMGBookWebViewActionSchemeTypeAbout;
        } else if (requestUrl.startsWith("file")) {
            type = NMGBookWebViewActionSchemeTypeFile;
        } else if (requestUrl.startsWith("js-frame")) {
            type = NMGBookWebViewActionSchemeTypeJSFrame;
        } else if (requestUrl.startsWith("action")) {
            type = NMGBookWebViewActionSchemeTypeAction;
        }
        return type;
    }
}
