package main.application;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

import basicElement.device.AllDevices;
import testsupport.SampleMicroscope;

class StartBehindLicenceTest {

	@Test
	void sampleMicroscopeComesUp() throws Exception {
		SampleMicroscope.start();
		assertNotNull(AllDevices.getGalroliaDeviceManager());
	}
}
