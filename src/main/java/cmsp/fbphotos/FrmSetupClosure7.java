package cmsp.fbphotos;

import android.widget.RadioGroup;

class FrmSetupClosure7 implements RadioGroup.OnCheckedChangeListener
{    
    final FrmSetup frmSetup;
        FrmSetupClosure7(FrmSetup setup) {
                frmSetup = setup;
        }

      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId)
      {
        if(group.getCheckedRadioButtonId() == R.id.radioButtonZoomToFit)
            userSetting.setPictureScaleType(0);
        else
            userSetting.setPictureScaleType(1);
      }
}
