/*
 * Walks the life-album editor opened from the profile page: adding a picture through the chooser,
 * saving it, and deleting one already saved. Two grids take part: add_pic for newly picked
 * pictures and show_pic for saved ones. tapCell reaches a cell's image by asking the adapter for a
 * fresh view. The results of the chooser and the viewer are delivered by hand with receiveResult.
 */
package com.lorrato.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.lorrato.guide.module.activity.EditPhotoActivity;
import com.lorrato.guide.module.activity.MyPageActivity;
import com.lorrato.guide.module.activity.ShowPicActivity;

import org.junit.Test;

/** The life album of my profile page: add, view, delete. */
public class MeAlbumTest extends AppTest {

    /** Taps the picture of a grid cell as the adapter draws it. */
    static void tapCell(EditPhotoActivity album, int grid, int position) {
        GridView view = (GridView) album.findViewById(grid);
        // getView with a null convertView builds a new row, so the click reaches whatever listener
        // the adapter sets on img3.
        view.getAdapter().getView(position, null, view).findViewById(R.id.img3).performClick();
    }

    EditPhotoActivity openAlbum() {
        logIn();
        MyPageActivity page = start(MyPageActivity.class, new Intent(app(), MyPageActivity.class).putExtra("name", "王师傅"));
        waitForRequest("api/user/index");
        // Drains the intents queued while the page loaded, so the next nextStarted returns the
        // album screen.
        while (nextStarted() != null) { }
        click(page, R.id.edit_photo);
        Intent open = nextStarted();
        assertEquals(EditPhotoActivity.class.getName(), open.getComponent().getClassName());
        return start(EditPhotoActivity.class, open);
    }

    @Test
    public void albumAddsAPictureAndDeletesASavedOne() {
        EditPhotoActivity album = openAlbum();
        // Saving with nothing picked only shows a toast.
        click(album, R.id.ab_customer);
        assertEquals("请先选择图片", lastToast());

        // Cell 0 of add_pic opens the picture chooser.
        tapCell(album, R.id.add_pic, 0);
        Intent choose = nextStarted();
        assertEquals("com.lorrato.guide.module.activity.ActivityChoosePic", choose.getComponent().getClassName());
        shadowOf(album).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("url", "http://127.0.0.1/p8.jpg"));
        // Picking one URL takes the grid's count to two.
        assertEquals(2, ((GridView) album.findViewById(R.id.add_pic)).getAdapter().getCount());
        click(album, R.id.ab_customer);
        // The picked URL is sent as the photos field.
        assertEquals("http://127.0.0.1/p8.jpg", waitForRequest("api/user/updateExpandInfo").form.get("photos"));
        // The save is followed by another index request; settle lets its callbacks run before the
        // toast is read.
        waitFor(() -> count("api/user/index") > 1);
        settle();
        assertEquals("保存成功！", lastToast());

        // a saved picture: shown with a delete button, removed on the server, then from the grid
        tapCell(album, R.id.show_pic, 0);
        // Tapping a saved picture opens ShowPicActivity, whose action bar offers delete.
        Intent show = nextStarted();
        assertEquals(ShowPicActivity.class.getName(), show.getComponent().getClassName());
        ShowPicActivity pic = start(ShowPicActivity.class, show);
        assertEquals("删除", text(pic, R.id.ab_customer));
        click(pic, R.id.ab_customer);
        // The saved picture's id, 7 in the stub reply, is the id that delPhoto receives.
        assertEquals("7", waitForRequest("api/user/delPhoto").form.get("id"));
        assertTrue(pic.isFinishing());
        // The viewer's result intent is handed back to the album, which then shows no saved
        // pictures.
        shadowOf(album).receiveResult(show, Activity.RESULT_OK, shadowOf(pic).getResultIntent());
        assertEquals(0, ((GridView) album.findViewById(R.id.show_pic)).getAdapter().getCount());
    }
}
