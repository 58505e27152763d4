/*
 * Assembles query URLs for the audio, feedback, error-report and statistics services. Free-text
 * values are URL-encoded as UTF-8. The feedback, error-report and stats builders append the client
 * id from AppSettings, and the feedback and error-report URLs also carry a SignatureUtil token
 * whose tail matches their target parameter.
 */
package cn.soldedor.dialect.gdh.data;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import cn.soldedor.dialect.gdh.app.AppSettings;

public final class UrlBuilder {
    public static String mp3Url(String word) {
        try {
            // URLEncoder uses form encoding, so "a b&c" becomes "a+b%26c", and if encoding throws
            // the word is sent unencoded.
            word = URLEncoder.encode(word, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return "http://audio.lexicon.example/mp3.php?q=" + word;
    }
    
    public static String feedbackUrl(String message, String contact) {
        // The base already holds a query, so each appended part starts with '&'.
        StringBuilder url = new StringBuilder(
            "http://client.lexicon.example/feedback.php?type=e&sub=gdh&target=feedback");
            
        try {
            message = URLEncoder.encode(message, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        String msgPart = "&message=" + message;
        
        try {
            contact = URLEncoder.encode(contact, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        String contactPart = "&contact=" + contact;
        
        String version = "";
        try {
            // The version name comes from the package manager through VersionInfo and is encoded
            // like the other values.
            version = VersionInfo.getVersionName();
            version = URLEncoder.encode(version, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        String verSignedPart = "&version=" + version;
        
        AppSettings settings = AppSettings.getInstance();
        // The client id is appended without encoding.
        String cidPart = "&cid=" + settings.getClientIdOrDefault();
        
        // The signed tail "feedback" equals the target value in the base query, and errorReportUrl
        // pairs "errrpt" the same way.
        String token = SignatureUtil.sign("feedback");
        String sigPart = "&t="+ token;
        
        // The parameters go in the order message, contact, version, cid, t.
        url.append(msgPart).append(contactPart).append(verSignedPart)
        .append(cidPart).append(sigPart);
        
        return url.toString();
    }
    
    public static String errorReportUrl(String message) {
        StringBuilder url = new StringBuilder(
            "http://client.lexicon.example/feedback.php?type=e&sub=gdh&target=errrpt");
            
        try {
            message = URLEncoder.encode(message, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        String msgPart = "&message=" + message;
        
        AppSettings settings = AppSettings.getInstance();
        String cidPart = "&cid=" + settings.getClientIdOrDefault();
        
        String token = SignatureUtil.sign("errrpt");
        String sigPart = "&t="+ token;
        
        url.append(msgPart).append(cidPart).append(sigPart);
        
        return url.toString();
    }
    
    public static String statsUrl(String channel) {
        StringBuilder url = new StringBuilder(
            "http://client.lexicon.example/tongji/api.php?");
            
        try {
            channel = URLEncoder.encode(channel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        String chnPart = "&chn=" + channel;
        
        AppSettings settings = AppSettings.getInstance();
        // Stats send the client id under uid instead of cid and carry no token.
        String cidPart = "&uid=" + settings.getClientIdOrDefault();
        
        url.append(chnPart).append(cidPart);
        
        return url.toString();
    }
}
