/*
 * Server reply envelope carrying a numeric status, a message and a typed payload.
 */
package us.renbenix.mix.modules.settings.login.model;

public class BaseResponse<T> {

    public int status;
    public String message;
    public T data;
}
