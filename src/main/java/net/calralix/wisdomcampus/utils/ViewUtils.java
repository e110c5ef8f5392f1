/*
 * Chooses the gender icon for a user, using the realnamed variant when real-name status is 1.
 */
package net.calralix.wisdomcampus.utils;

import android.widget.ImageView;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.model.User;

public class ViewUtils {
    /**
     * Sex value 112 selects the male icons and any other value the female ones. A null user leaves
     * the ImageView unchanged.
     */
    public static void loadSexIcon(User model, ImageView target){
        if(model != null){
            if(model.getRealNameStatus() ==1 ){
                if(model.getSex()==112){
                    target.setImageResource(R.mipmap.male_realnamed);
                }else{
                    target.setImageResource(R.mipmap.female_realnamed);
                }
            }else {
                if(model.getSex()==112){
                    target.setImageResource(R.mipmap.male);
                }else{
                    target.setImageResource(R.mipmap.female);
                }
            }
        }
    }
}
