/*
 * Sends a directory user's details to the server by POSTing them to that user's Update URL,
 * serialized with one shared format.
 */
package collaboration.infrastructure.invokeitems;

import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

import collaboration.infrastructure.directory.models.DirectoryUser;

public class UpdateUserDetail extends HttpInvokeItem {

    /**
     * Public, static and mutable: every instance serializes with this one object, so changing a
     * flag affects all later updates.
     */
    public static DirectoryUser.Format _userFormat = new DirectoryUser.Format();

    static {
        // Runs once when the class loads and turns on fifteen flags; any other Format flags keep
        // the value a new Format gives them.
        _userFormat.id = true;
        _userFormat.name = true;
        _userFormat.englishName = true;
        _userFormat.portraitId = true;
        _userFormat.gender = true;
        _userFormat.title = true;
        _userFormat.position = true;
        _userFormat.email = true;
        _userFormat.mobile = true;
        _userFormat.emotionSignature = true;
        _userFormat.emotionImagesJson = true;
        _userFormat.officeTel = true;
        _userFormat.homeTel = true;
        _userFormat.officeAddress = true;
        _userFormat.citizenIdNumber = true;
    }


    public UpdateUserDetail(DirectoryUser user) {

        String patten = "Users/{0}/Update";
        String url = UrlUtility.format(patten, user.id);
        setRelativeUrl(url);

        JsonWriter jsonWriter = new JsonWriter();

        DirectoryUser.serialize(jsonWriter, user, _userFormat);

        setRequestBody(jsonWriter.close());
        setMethod("POST");
    }
}
