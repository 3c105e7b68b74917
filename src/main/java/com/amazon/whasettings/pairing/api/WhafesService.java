/*
 * Declares the Retrofit HTTP endpoints the pairing code uses to create, update, list and delete
 * speaker groups, read a device's visibility graph, post channel announcements and fetch device
 * infos. Retrofit builds the implementation at runtime. Each method returns a Call that sends
 * nothing until the caller executes or enqueues it, and each {name} placeholder in a path is
 * filled from the matching @Path argument.
 */
package com.amazon.whasettings.pairing.api;

import com.amazon.whasettings.pairing.model.ChannelAnnouncementRequest;
import com.amazon.whasettings.pairing.model.DeleteRequest;
import com.amazon.whasettings.pairing.model.GetGroupsV1Response;
import com.amazon.whasettings.pairing.model.GetWhaDeviceInfosResponse;
import com.amazon.whasettings.pairing.model.GroupRequest;
import com.amazon.whasettings.pairing.model.GroupResponse;
import com.amazon.whasettings.pairing.model.RetrieveBondedCandidatesResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Interface that defines the REST API calls to the WhafeService
 */
public interface WhafesService {
    @Headers("Content-type: application/json")
    @POST("api/wholeHomeAudio/v1/groups")
    Call<GroupResponse> createGroup(@Body GroupRequest groupRequest);

    @Headers("Content-type: application/json")
    @PUT("api/wholeHomeAudio/v1/groups/{groupId}")
    Call<GroupResponse> updateGroup(@Body GroupRequest groupRequest, @Path("groupId") String groupId);

    @GET("api/wholeHomeAudio/v1/devices/{deviceType}/{dsn}/visibilityGraph")
    Call<RetrieveBondedCandidatesResponse> getVisibilityGraph(@Path("deviceType") String deviceType,
            @Path("dsn") String dsn, @Query("tupleId") String tupleId);

    /**
     * Overload of the call above with extra query flags; booleans go out as true or false, and a
     * null String argument drops that parameter from the URL.
     */
    @GET("api/wholeHomeAudio/v1/devices/{deviceType}/{dsn}/visibilityGraph")
    Call<RetrieveBondedCandidatesResponse> getVisibilityGraph(@Path("deviceType") String deviceType,
            @Path("dsn") String dsn, @Query("tupleId") String tupleId, @Query("rescan") boolean rescan,
            @Query("tupleCategoryEnum") String tupleCategory, @Query("adaptiveOnly") boolean adaptiveOnly,
            @Query("showWhaDeviceId") boolean showWhaDeviceId);

    @HTTP(method = "DELETE", path = "api/lemur/tail/{clusterId}", hasBody = true)
    @Headers("Content-type: application/json")
    Call<Void> deleteGroup(@Body DeleteRequest deleteRequest, @Path("clusterId") String clusterId);

    /**
     * The mtuCategory argument is sent under the query name type.
     */
    @GET("api/wholeHomeAudio/v1/groups")
    Call<GetGroupsV1Response> getGroupsV1(@Query("type") String mtuCategory);

    @Headers("Content-type: application/json")
    @POST("api/wholeHomeAudio/v1/channelAnnouncement")
    Call<Void> channelAnnouncement(@Body ChannelAnnouncementRequest request);

    @GET("api/wholeHomeAudio/v1/whaDeviceInfos")
    Call<GetWhaDeviceInfosResponse> getWhaDeviceIds(@Query("customerId") String customerId);
}
