package callback;

/**
 * 盖章回调:即 SealCallback,交给 SealDeviceManager.startSealing。
 */
public interface StampCallback extends SealCallback {
}
