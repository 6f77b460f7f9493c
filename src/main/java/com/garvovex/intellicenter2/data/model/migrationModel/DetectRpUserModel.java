package com.garvovex.intellicenter2.data.model.migrationModel;

/**
 * Gson target of DetectRpUser. No field of the reply is read anywhere yet.
 */
public class DetectRpUserModel {
}
