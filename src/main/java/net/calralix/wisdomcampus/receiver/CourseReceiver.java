/*
 * Turns an alarm broadcast for one course into a class-reminder notification for the logged-in
 * user. It reads the per-user settings file keyed by the user's service id and returns early when
 * reminders are switched off. Otherwise the sound and vibrate settings choose the notification
 * channel and the default sound and vibration flags. The course comes in as a serializable extra
 * under CourseService.COURSE. Its id is also the notification id, so a new reminder for the same
 * course replaces the earlier one.
 */
package net.calralix.wisdomcampus.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.orhanobut.logger.Logger;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.course.Course;
import net.calralix.wisdomcampus.course.Course2Activity;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.service.CourseService;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;

public class CourseReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.i("CourseReceiver收到：" + intent.getAction());
        User user = LoginCheck.getLoginedUser();
        // With no logged-in user there is no settings file to read, so the broadcast is dropped
        // without any notification.
        if(user!=null) {
            //是否在全局设置中开启
            if(!SharedPreferenceUtils.getBoolean(context, "FILE_COURSE_SETTINGS_" + user.getServiceId(), "COURSE_SETTINGS_NOTIFY",Boolean.valueOf(true))) return ;
            //是否开启声音提醒，默认为 true
            boolean sound = SharedPreferenceUtils.getBoolean(context, "FILE_COURSE_SETTINGS_" + user.getServiceId(), "COURSE_SETTINGS_SOUND",Boolean.valueOf(true));
            //是否开启振动提醒，默认为 true
            boolean vibra = SharedPreferenceUtils.getBoolean(context, "FILE_COURSE_SETTINGS_" + user.getServiceId(), "COURSE_SETTINGS_VIBRATE",Boolean.valueOf(true));
            // CourseService puts this extra in every alarm intent it schedules, and the cast
            // relies on that.
            final Course course = (Course) intent.getExtras().getSerializable(CourseService.COURSE);
            // Tapping the notification opens Course2Activity. Request code 0 is used for every
            // course, so all reminders share one PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, Course2Activity.class), PendingIntent.FLAG_ONE_SHOT);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            //Android 8.0起声音由渠道决定：开启声音用默认级别渠道，关闭声音仍用原低级别渠道
            String ID=sound?"wdxy_channel_03":"wdxy_channel_02";
            //兼容Android 8.0
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
                String NAME="WD校园";
                // Default importance lets the channel play sound and low importance keeps it
                // quiet. Because a channel's behaviour is set when it is first created, the two
                // sound choices use two separate channel ids.
                NotificationChannel notificationChannel=new NotificationChannel(ID,NAME, sound?NotificationManager.IMPORTANCE_DEFAULT:NotificationManager.IMPORTANCE_LOW);
                manager.createNotificationChannel(notificationChannel);
            }

            // The text shows the period range, and the last period is period + span - 1: period 3
            // with span 2 gives 第3-4节.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context,ID)
                    .setTicker("WD校园")
                    .setContentTitle("上课提醒")
                    .setContentText("第" + course.getPeriod() + "-" + (course.getPeriod() + course.getSpanNum() - 1) + "节" + " " + course.getName() + " " + "[" + course.getClassRoomName() + "]")
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.icon_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_launcher))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);//点击跳转后，清除通知
            Notification notification = builder.build();
            // When either setting is on, exactly one of the three branches runs. With both off, no
            // defaults are set at all.
            if(sound&&vibra){
                notification.defaults = Notification.DEFAULT_ALL;
                builder.setDefaults(Notification.DEFAULT_ALL);
            }
            if(sound&&!vibra){
                notification.defaults = Notification.DEFAULT_SOUND;
                builder.setDefaults(Notification.DEFAULT_SOUND);
            }
            if(!sound&&vibra){
                notification.defaults = Notification.DEFAULT_VIBRATE;
                builder.setDefaults(Notification.DEFAULT_VIBRATE);
            }
            // The course id is narrowed to int, the same value CourseService uses as the alarm's
            // request code.
            manager.notify(course.getId().intValue(), notification);
        }
    }
}
