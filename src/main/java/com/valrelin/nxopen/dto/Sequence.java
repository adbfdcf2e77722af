package com.valrelin.nxopen.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 序列步骤，只读取类型
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Sequence implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
}
