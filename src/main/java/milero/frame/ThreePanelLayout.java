/*
 * Places three images in one of five arrangements, variants 0 to 4, by choosing fixed rectangles
 * on a square from 16 to 944 and passing each, with the caller's current rectangle, to the
 * inherited fitIntoBounds, which produces the returned rectangle. Gaps between neighbouring panels
 * are always 16 units, so each variant is defined only by where its split lines fall.
 */
package milero.frame;

import android.graphics.Rect;

class ThreePanelLayout extends ScaledCellLayout{
    ThreePanelLayout(){
    }

    @Override
    public Rect computeRect(int i, Rect currentRect, int variant){
        Rect r = new Rect();
        switch (variant) {
         // Variant 0: a tall left column ending at 468, with a right column split into a large top
         // panel down to 632 and a short bottom one from 648.
         case 0:
             switch (i) {
             case 0:
                 r.left = 16;
                 r.top = 16;
                 r.right = 468;
                 r.bottom = 944;
                 break;
             case 1:
                 r.left = 484;
                 r.top = 16;
                 r.right = 944;
                 r.bottom = 632;
                 break;
             case 2:
                 r.left = 484;
                 r.top = 648;
                 r.right = 944;
                 r.bottom = 944;
                 break;
             }
             break;

         // Variant 1: a tall left column ending at 472 and two equal stacked panels on the right,
         // split at 472/488.
         case 1:
             switch (i) {
             case 0:
                 r.left = 16;
                 r.top = 16;
                 r.right = 472;
                 r.bottom = 944;
                 break;
             case 1:
                 r.left = 488;
                 r.top = 16;
                 r.right = 944;
                 r.bottom = 472;
                 break;
             case 2:
                 r.left = 488;
                 r.top = 488;
                 r.right = 944;
                 r.bottom = 944;
                 break;
             }
             break;

         // Variant 2: three full-width horizontal strips, split at 314/330 and 630/646.
         case 2:
             switch (i) {
             case 0:
                 r.left = 16;
                 r.top = 16;
                 r.right = 944;
                 r.bottom = 314;
                 break;
             case 1:
                 r.left = 16;
                 r.top = 330;
                 r.right = 944;
                 r.bottom = 630;
                 break;
             case 2:
                 r.left = 16;
                 r.top = 646;
                 r.right = 944;
                 r.bottom = 944;
                 break;
             }
             break;

         // Variant 3: two equal squares across the top down to 472, then a full-width panel from
         // 488.
         case 3:
             switch (i) {
             case 0:
                 r.left = 16;
                 r.top = 16;
                 r.right = 472;
                 r.bottom = 472;
                 break;
             case 1:
                 r.left = 488;
                 r.top = 16;
                 r.right = 944;
                 r.bottom = 472;
                 break;
             case 2:
                 r.left = 16;
                 r.top = 488;
                 r.right = 944;
                 r.bottom = 944;
                 break;
             }
             break;

         // Variant 4: a full-width panel down to 472, then two equal squares below from 488.
         case 4:
             switch (i) {
             case 0:
                 r.left = 16;
                 r.top = 16;
                 r.right = 944;
                 r.bottom = 472;
                 break;
             case 1:
                 r.left = 16;
                 r.top = 488;
                 r.right = 472;
                 r.bottom = 944;
                 break;
             case 2:
                 r.left = 488;
                 r.top = 488;
                 r.right = 944;
                 r.bottom = 944;
                 break;
             }
             break;

         default:
             
        }

         return fitIntoBounds(r, currentRect);
     }

}
