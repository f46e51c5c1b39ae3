/*
 * Test endpoints under /foreign. Two of them send a ReqQueueMessageDTO, either built here or taken
 * from the request body, as JSON text to the dfsic.reqqueue JMS queue through DfsicMQMsgSender.
 * Another parses posted XML into a CommonLisReportVO using XPath settings from NacosConfigService.
 * The /expose endpoint returns an empty string.
 */
package com.df.sic.task.third.ccrm.controller;

import com.alibaba.fastjson.JSONArray;
import com.df.sic.task.third.ccrm.domain.entity.dto.ReqQueueMessageDTO;
import com.df.sic.task.third.ccrm.service.NacosConfigService;
import com.df.sic.task.third.ccrm.utils.DfsicMQMsgSender;
import com.df.spi.hospital.api.common.exception.SdkException;
import com.df.spi.hospital.api.common.util.XmlDataParser;
import com.df.spi.hospital.domain.common.vo.CommonLisReportVO;
import com.df.spi.hospital.enums.DataTypeEnum;

import javax.jms.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/foreign")
public class TjfchTestCtr {

	private static final Logger logger = LoggerFactory.getLogger(TjfchTestCtr.class);

	@Autowired
	private DfsicMQMsgSender producer;

	@Autowired
	@Qualifier("dfsic.reqqueue")
	private Queue reqqueue;

	@Autowired
	protected NacosConfigService nacosConfigService;

	@GetMapping("/testSend")
	public void testSend() {
		// Builds a fixed message: system name CCRM, a fixed patient code and the LIS data type
		// code.
		ReqQueueMessageDTO dto = new ReqQueueMessageDTO();
		dto.setSystemName("CCRM");
		dto.setPatcod("F000047776");
		dto.setDataType(DataTypeEnum.LIS.getCode());
		// fastjson's toJSON turns the DTO into a JSON object tree, and its toString produces the
		// text that is put on the queue.
		Object obj = JSONArray.toJSON(dto);
		String text = obj.toString();
		this.producer.sendMessage(reqqueue,text);
	}

	@PostMapping("/testSend/body")
	public void testSend(@RequestBody ReqQueueMessageDTO dto) {
		Object json = JSONArray.toJSON(dto);
		String text = json.toString();
		this.producer.sendMessage(reqqueue,text);
	}

	@PostMapping("/data")
	public void testParse(String data) {
		// Only the first interface configuration's XPath settings are used, so an empty
		// configuration list makes get(0) throw IndexOutOfBoundsException. The parsed report is
		// not returned to the caller.
		CommonLisReportVO commonLisReportVO = XmlDataParser.parse(nacosConfigService.getInterfaceConfigs().get(0).getVoXpathConfig(), data, CommonLisReportVO.class);
		String result = "";
	}

	/**
	 * 获取暴露接口的回复xml，当前固定返回空字符串
	 * @return
	 * @throws SdkException
	 */
	@GetMapping("/expose")
	public Object getResponseXml(String action,String  message) throws SdkException {
		Object dataObj = "";

		return dataObj;

	}


}
