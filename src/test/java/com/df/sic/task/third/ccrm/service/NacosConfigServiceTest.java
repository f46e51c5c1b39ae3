/*
 * Tests that NacosConfigService exposes the interface configs served by the stub Nacos server and
 * picks up a change to them. The test edits the XML file that the stub serves, adding a config of
 * type RELOADED before the closing tag. It polls getInterfaceConfigs until that config appears.
 * The finally block writes the saved bytes back, so later tests see the file unchanged.
 */
package com.df.sic.task.third.ccrm.service;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import com.df.sic.task.third.ccrm.Await;
import com.df.sic.task.third.ccrm.Await;
import com.df.spi.hospital.api.common.domain.common.config.InterfaceConfig;

/**
 * 接口配置: 启动时从 Nacos(替身服务)加载, 配置变动后重新加载
 */
@SpringBootTest
class NacosConfigServiceTest {

    /**
     * Resolved against the working directory the tests run from.
     */
    private static final Path SERVED = Paths.get("stubs/server/nacos/DEFAULT_GROUP/INTERFACE_CONFIGS.xml");

    @Autowired
    private NacosConfigService nacosConfigService;

    @Test
    void loadsTheServedConfigsAndReloadsWhenTheyChange() throws Exception {
        assertTrue(types().contains("LIS") && types().contains("PACS"), types().toString());

        // Raw bytes are kept so the restored file is identical to the original.
        byte[] original = Files.readAllBytes(SERVED);
        try {
            String changed = new String(original, StandardCharsets.UTF_8)
                    .replace("</interfaceConfigs>", "<interfaceConfig><type>RELOADED</type></interfaceConfig></interfaceConfigs>");
            Files.write(SERVED, changed.getBytes(StandardCharsets.UTF_8));
            List<String> reloaded = Await.until(this::types, loaded -> loaded.contains("RELOADED"));
            assertTrue(reloaded.contains("RELOADED"), reloaded.toString());
        } finally {
            Files.write(SERVED, original);
        }
    }

    private List<String> types() {
        return nacosConfigService.getInterfaceConfigs().stream().map(InterfaceConfig::getType).collect(Collectors.toList());
    }
}
