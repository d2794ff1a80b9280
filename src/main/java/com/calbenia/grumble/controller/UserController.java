/*
 * Static entry point for user operations that builds a new UserFirebase for each call. It hands
 * that object a callback which forwards onSuccess and onError straight to the caller's IResult,
 * unchanged. No state is kept between calls and the wrappers add no filtering, so an empty user
 * list or an error message reaches the caller exactly as the DAO reports it.
 */
package com.calbenia.grumble.controller;

import com.calbenia.grumble.firebase.UserFirebase;
import com.calbenia.grumble.model.User;
import com.calbenia.grumble.service.IResult;

import java.util.List;

public class UserController {
    public static void create(User u, final IResult<User> result) {
        new UserFirebase().create(u, new IResult<User>() {
            @Override
            public void onSuccess(User u) {
                result.onSuccess(u);
            }

            @Override
            public void onError(String msg) {
               result.onError(msg);
            }
        });
    }

    public static void read(String id, final IResult<User> result) {
        new UserFirebase().read(id, new IResult<User>() {
            @Override
            public void onSuccess(User u) {
                result.onSuccess(u);
            }

            @Override
            public void onError(String msg) {
                result.onError(msg);
            }
        });
    }

    /**
     * Named getAll here but calls readAll on the DAO.
     */
    public static void getAll(final IResult<List<User>> result) {
        new UserFirebase().readAll(new IResult<List<User>>() {
            @Override
            public void onSuccess(List<User> users) {
                result.onSuccess(users);
            }

            @Override
            public void onError(String msg) {
                result.onError(msg);
            }
        });
    }
}
