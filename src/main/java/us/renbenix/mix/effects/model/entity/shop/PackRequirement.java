/*
 * A pack requirement with a preferPregen flag, whose string form is its Gson JSON serialization
 * including that flag.
 */
package us.renbenix.mix.effects.model.entity.shop;

import com.google.gson.Gson;

import java.io.Serializable;

import us.renbenix.mix.effects.model.entity.Requirement;

public class PackRequirement extends Requirement implements Serializable {
    public boolean preferPregen = false;

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
