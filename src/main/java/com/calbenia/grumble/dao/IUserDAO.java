/*
 * Contract for user storage where every operation reports through an IResult callback and read
 * looks a user up by a String id.
 */
package com.calbenia.grumble.dao;

import com.calbenia.grumble.model.User;
import com.calbenia.grumble.service.IResult;

import java.util.List;

public interface IUserDAO {
    void create(User u, IResult<User> result);
    void update(User u, IResult<User> result);
    void delete(User u, IResult<User> result);
    void read(String id, IResult<User> result);
    void readAll(IResult<List<User>> result);
}
