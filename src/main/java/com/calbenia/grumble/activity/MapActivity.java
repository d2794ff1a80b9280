package com.calbenia.grumble.activity;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.calbenia.grumble.R;
import com.calbenia.grumble.activity.adapter.MapPostAdapter;
import com.calbenia.grumble.controller.PostController;
import com.calbenia.grumble.model.Post;
import com.calbenia.grumble.service.IResult;

import java.util.List;

/**
 * Posts with a location as markers; each marker's snippet is the post as JSON, which
 * MapPostAdapter shows in its info window.
 */
public class MapActivity extends GenericActivity implements OnMapReadyCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        map.setInfoWindowAdapter(new MapPostAdapter(getLayoutInflater()));
        PostController.readAll(new IResult<List<Post>>() {
            @Override
            public void onSuccess(List<Post> posts) {
                Gson gson = new Gson();
                for (Post post : posts) {
                    if (post.getLocation() != null) {
                        map.addMarker(new MarkerOptions()
                                .position(new LatLng(post.getLocation().getLatitude(), post.getLocation().getLongitude()))
                                .snippet(gson.toJson(post)));
                    }
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }
}
