// Stands in for the Pythia monitoring client's store of the device's id.
package com.fenvevo.pythia.kit;

public interface DeviceIdDao {
}
