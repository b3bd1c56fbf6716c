/*
 * Holds the M3G world, group and root object of a scene plus eight camera animator slots, all
 * public and null at construction.
 */
package bowling;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

class SceneData
{
  public World world = null;
  public Group group = null;
  public Object3D root = null;
  
  public CameraAnimator[] cameras = new CameraAnimator[8];

  public SceneData()
  {
  }
}
