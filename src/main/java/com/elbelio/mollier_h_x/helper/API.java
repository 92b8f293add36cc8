/*
 * Declares the Retrofit endpoints of the remote service; each call returns an RxJava Single of the
 * raw HTTP response, so callers check the status and parse the body themselves. Most calls send
 * the user's credentials as login and password headers, while getWeathers and register send none.
 * Diagram and user changes use PUT with a body built by the caller.
 */
package com.elbelio.mollier_h_x.helper;

import io.reactivex.Single;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface API {

    /**
     * The declared XML content type replaces whatever media type the passed RequestBody carries.
     */
    @Headers({"Content-Type: application/xml;charset=UTF-8"})
    @PUT("diagram/{id}")
    Single<Response<ResponseBody>> addOrUpdateDiagramData(@Header("login") String login, @Header("password") String password, @Path("id") String diagramId, @Body RequestBody data);

    @Headers({"Content-Type: application/xml;charset=UTF-8"})
    @PUT("user/{id}")
    Single<Response<ResponseBody>> changeUserData(@Header("login") String login, @Header("password") String password, @Path("id") String userIdentification, @Body RequestBody data);

    @DELETE("diagram/{id}")
    Single<Response<ResponseBody>> deleteDiagram(@Header("login") String login, @Header("password") String password, @Path("id") String diagramId);

    @GET("diagram/{id}")
    Single<Response<ResponseBody>> getDiagramData(@Header("login") String login, @Header("password") String password, @Path("id") String diagramId);

    @GET("diagrams")
    Single<Response<ResponseBody>> getDiagrams(@Header("login") String login, @Header("password") String password);

    @GET("user/{id}")
    Single<Response<ResponseBody>> getUserData(@Header("login") String login, @Header("password") String password, @Path("id") String userIdentification);

    @GET("weather/{id}")
    Single<Response<ResponseBody>> getWeatherData(@Header("login") String login, @Header("password") String password, @Path("id") String location);

    @GET("weathers")
    Single<Response<ResponseBody>> getWeathers();

    @GET("login")
    Single<Response<ResponseBody>> login(@Header("login") String login, @Header("password") String password);

    /**
     * Registration always targets the fixed path id 0 and sends no credential headers; with no
     * declared Content-Type, the RequestBody's own media type is used.
     */
    @PUT("user/register/0")
    Single<Response<ResponseBody>> register(@Body RequestBody data);
}
