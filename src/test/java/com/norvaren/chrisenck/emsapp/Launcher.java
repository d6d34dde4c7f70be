package com.norvaren.chrisenck.emsapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

//The start (README): launches the app under Robolectric as AppTestCase does, against the server
//stand-in on this machine, prints what the screen shows and saves pictures of it, with the drawer
//closed and open, to target/screen.png and target/drawer.png. It asserts nothing, and its name
//keeps it out of the test run: mvn -q test -Dtest=Launcher
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTestCase {

    @Test
    public void start() throws Exception {
        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Drawer:");
        for (int i = 0; i < drawerList().getAdapter().getCount(); i++) {
            System.out.println("  " + texts(drawerList().getAdapter().getView(i, null, drawerList())));
        }
        System.out.println("Map camera: " + activity.map.getCameraPosition().target);
        for (Marker marker : activity.map.getMarkers()) {
            System.out.println("  marker " + marker.getTitle() + " " + marker.getSnippet() + " at " + marker.getPosition());
        }
        picture("target/screen.png");
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        picture("target/drawer.png");
    }

    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        String texts = "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }

    private void picture(String file) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + file);
    }
}
