/*
 * Wraps the attachment endpoints of the remote service as static methods. Each method builds a
 * list of name/value form fields, or a multipart file list for uploads, and passes it to ApiUtil
 * with POST, leaving the response to the caller's ApiCallback. No state is kept apart from the
 * shared endpoint prefix, so calls are independent and can be made in any order. Listing and
 * uploading use the same scoping fields: module, plus optional reference, client token, section
 * and section id.
 */
package app.landenor.syncrogest.webservice;

import app.landenor.syncrogest.entities.Allegato;
import app.landenor.syncrogest.entities.enums.AllegatiSectionType;
import app.landenor.syncrogest.entities.enums.HttpMethod;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.FileToUpload;
import app.landenor.syncrogest.utils.common.NameValue;

import java.util.ArrayList;

public class WsAllegati {
    /**
     * Prefix joined to each action name below, e.g. "ws_allegati/" + "files". It is public and
     * mutable, so reassigning it redirects every call in this class except uploadSignature, which
     * uses the interventions prefix.
     */
    public static String baseEndpoint = "ws_allegati/";

    /**
     * Optional filters are sent only when non-null, so the server sees them as absent rather than
     * empty; module is always sent.
     */
    public static void getAllegati(String ref_id, String client_ref_id, ModuleType module, AllegatiSectionType section, String sectionId, ApiCallback callback) {
        ArrayList<NameValue> parameters = new ArrayList<>();

        if(ref_id != null)
            parameters.add(new NameValue("ref_id", ref_id));

        // The client reference is sent under the field name "client_token".
        if(client_ref_id != null)
            parameters.add(new NameValue("client_token", client_ref_id));

        parameters.add(new NameValue("module", module.toString()));
        // Listing always fixes is_cover to "0", so the request asks for non-cover attachments.
        parameters.add(new NameValue("is_cover", String.valueOf(0)));

        if(section != null)
            parameters.add(new NameValue("section", section.toString()));

        if(sectionId != null)
            parameters.add(new NameValue("section_id", sectionId));

        ApiUtil.makeRequest(true, baseEndpoint + "files", parameters, HttpMethod.POST, callback);
    }

    public static void getAllegato(String allegatoId, ApiCallback callback){
        ArrayList<NameValue> parameters = new ArrayList<>();
        parameters.add(new NameValue("id", allegatoId));

        ApiUtil.makeRequest(true, baseEndpoint+"file", parameters, HttpMethod.POST, callback);
    }

    public static void uploadAllegato(String ref_id, String clientRefId, ModuleType module, Allegato allegato, AllegatiSectionType section, String sectionId, ApiCallback callback) {
        ArrayList<NameValue> parameters = new ArrayList<>();

        if(ref_id != null)
            parameters.add(new NameValue("ref_id", ref_id));

        if(clientRefId != null)
            parameters.add(new NameValue("client_token", clientRefId));

        parameters.add(new NameValue("module", module.toString()));

        if(section != null)
            parameters.add(new NameValue("section", section.toString()));

        if(sectionId != null)
            parameters.add(new NameValue("section_id", sectionId));

        ArrayList<FileToUpload> files = new ArrayList<>();
        // The MIME type comes from the attachment's extension. The file goes in a single part
        // named "userfile", with its original name as the filename.
        String mimeType = AppUtility.getMimeType(allegato.getFileExt());
        files.add(new FileToUpload(allegato.getFilePath(), "userfile", allegato.getFileOrigName(), mimeType));

        ApiUtil.makeRequestMultipart(baseEndpoint + "upload", parameters, files, HttpMethod.POST, callback);
    }

    public static void uploadSignature(String interventoId, Allegato allegato, ApiCallback callback) {
        ArrayList<NameValue> parameters = new ArrayList<>();

        if (interventoId != null)
            parameters.add(new NameValue("intervento_id", interventoId));

        parameters.add(new NameValue("image_ext", allegato.getFileExt()));

        ArrayList<FileToUpload> files = new ArrayList<>();

        String mimeType = AppUtility.getMimeType(allegato.getFileExt());
        files.add(new FileToUpload(allegato.getFilePath(), "signature", allegato.getFileOrigName(), mimeType));

        // Posts to the WsInterventi prefix rather than baseEndpoint. The file is in a part named
        // "signature", and its extension is also sent as the image_ext field.
        ApiUtil.makeRequestMultipart(WsInterventi.baseEndpoint + "upload_intervento_signature", parameters, files, HttpMethod.POST, callback);
    }

    public static void updateAllegato(Allegato allegato, ApiCallback callback) {
        ArrayList<NameValue> parameters = new ArrayList<>();
        // Only the id and the file name are sent; no other field of the Allegato is sent with this
        // request.
        parameters.add(new NameValue("id", allegato.getFile_id()));
        parameters.add(new NameValue("file_name", allegato.getFileName()));

        ApiUtil.makeRequest(true, baseEndpoint + "update", parameters, HttpMethod.POST, callback);
    }

    public static void deleteAllegato(Allegato allegato, ApiCallback callback){
        // A missing attachment or id returns without a request and without calling the callback,
        // so a caller waiting on the callback gets no answer.
        if(allegato == null || allegato.getFile_id() == null)
            return;

        ArrayList<NameValue> parameters = new ArrayList<>();
        parameters.add(new NameValue("id", allegato.getFile_id()));

        ApiUtil.makeRequest(true, baseEndpoint+"remove", parameters, HttpMethod.POST, callback);
    }
}
