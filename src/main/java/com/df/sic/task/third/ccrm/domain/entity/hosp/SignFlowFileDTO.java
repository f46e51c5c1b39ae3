package com.df.sic.task.third.ccrm.domain.entity.hosp;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SignFlowFileDTO {
	private String flowId;// 									String 	签名云文档的流程标识
	private Integer status ;// 									Integer 	签名云文档的流程状态
	private List<SignFile> signFiles;// 							List 	签名云文档的文件列表

	@Data
	@AllArgsConstructor
	@NoArgsConstructor
	public static class SignFile {
		private String fileType;// 	String 	文档类型
		private String fileUrl;// 	String 	文档对象服务
		private String fileUuid;// 	String 	文档ID
		private List<String> signSeals;// 	List 	签章列表
	}

}
